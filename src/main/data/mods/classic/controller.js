// Classic skirmish: the game is over when the teams still in play all belong to one alliance.

function GetObjectives() {
    return [0];
}

function CheckWinner() {
    if (!Stage.CheckGameOver()) {
        var alliances = Stage.GetAliveAlliances();
        if (alliances.length == 1) {
            Stage.SyncGameOver(alliances[0]);
        }
    }
}

function OnUnitDestroyed(unit) {
    CheckWinner();
}

function OnTileOccupied(x, y, team) {
    CheckWinner();
}

function OnTeamDestroyed(team) {
    CheckWinner();
}

function OnTurnStart(turn) {
    CheckWinner();
}
